/*
 * Mutable holder pairing an icon resource with a title and description.
 */
package lorvabex.utils.model

class InvestmentRoutes(var routeIcon:Int, var routeTitle:String, var routeDescription:String)
