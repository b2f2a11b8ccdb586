/*
 * Builds a route URI from pagePath and paramStr once, lazily; the cached delegate is marked
 * transient so it is not serialized.
 */
package app.model.journal

abstract class PageRoute : PageRouteSpec {
	@delegate:Transient
	val uriStr by lazy { "weiq://app.$pagePath$paramStr" }
}
