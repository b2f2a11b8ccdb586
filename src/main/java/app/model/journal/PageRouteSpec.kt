/*
 * Declares the page path and parameter string that PageRoute joins into a URI.
 */
package app.model.journal

interface PageRouteSpec {
	val pagePath: String
	val paramStr: String
}
