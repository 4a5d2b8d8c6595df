// Stand-in of the host: hands out a logger for a class.
package atg.nucleus.logging;

import atg.nucleus.GenericService;

public class ClassLoggingFactory {
  private static final ClassLoggingFactory sFactory = new ClassLoggingFactory();

  public static ClassLoggingFactory getFactory() { return sFactory; }

  public ApplicationLogging getLoggerForClass(Class pClass) {
    GenericService logger = new GenericService();
    logger.setAbsoluteName(pClass.getName());
    return logger;
  }
}
