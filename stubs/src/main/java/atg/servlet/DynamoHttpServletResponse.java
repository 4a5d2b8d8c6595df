// Stand-in of the host: a page response.
package atg.servlet;

public class DynamoHttpServletResponse {
}
