/*
 * Starts the HTTP server for the routes on localhost port 8080.
 */
package de.zalvimex

import akka.http.scaladsl.Http

object Main extends App {
  val routes = new Routes()
  import routes.actorSystem
  Http().newServerAt("localhost", 8080).bind(routes.route)
}
