/*
 * Builds the HTTP routes, which are tried in order through the ~ operator. A GET of a short path
 * returns a fixed HTML page. A GET with a line count streams a generated article file as an
 * attachment. A PUT of products with a line count hands the streamed body to
 * ProductStreamValidator and answers 200 or 406. A PUT of debug echoes a body of up to 8 MiB.
 */
package de.zalvimex

import akka.actor.ActorSystem
import akka.http.scaladsl.model._
import akka.http.scaladsl.model.headers.{ContentDispositionTypes, `Content-Disposition`}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Directive1
import akka.stream.ActorMaterializer
import com.typesafe.scalalogging.LazyLogging

import scala.util.{Failure, Success}

class Routes extends LazyLogging {

  /**
   * These vals are lazy, so the actor system starts only when something first uses the
   * materializer.
   */
  implicit lazy val actorSystem = ActorSystem("system")
  implicit lazy val actorMaterializer = ActorMaterializer()

  def extractContentType : Directive1[ContentType] = {
    extractRequestEntity.map(x => x.contentType)
  }

  val route = {
    path("hello") {
      get {
        complete(HttpEntity(
          ContentTypes.`text/html(UTF-8)`,
          "<h1>Say hello to Northwind</h1>"))
      }
    } ~
    get {
      // pathPrefix lets extra trailing segments match too, so /articles/5/x is also served.
      pathPrefix("articles" / IntNumber) { (lines) =>
        complete {
          val (filename, stream) = ArticleGenerator.generate(lines)

          HttpResponse(
            headers = List(
              `Content-Disposition`(ContentDispositionTypes.attachment, Map("filename" -> filename))
            ),
            entity = HttpEntity(ContentType(MediaTypes.`application/octet-stream`), stream))
        }
      }
    } ~
    put {
      extractContentType { ctype =>
        pathPrefix("products" / IntNumber) { (lines) =>
          // The default entity size limit is lifted because the body is consumed as a stream
          // rather than held in memory.
          withoutSizeLimit {
              extractDataBytes { bytes =>
                // The string must match exactly, so for example "text/csv; charset=UTF-8" falls
                // through to the 406 case.
                ctype.toString match {
                  case "text/csv" | "text/plain; charset=UTF-8" => {
                    onComplete(ProductStreamValidator.validate(bytes, lines)) {
                      case Success(correct) =>
                        if(correct) {
                          logger.info("Finished reading data, result is correct")
                          complete(HttpResponse(200,entity = "Finished reading data, result is correct" ))
                        } else {
                          logger.info("Finished reading csv file, not valid")
                          complete(HttpResponse(406, entity = "Finished reading csv file, not valid"))
                        }
                      case Failure(f) => complete(f)
                    }
                  }
                  case _ => {
                    complete(HttpResponse(406,entity = "Wrong Content-Type "))
                  }
                }
            }
          }
        }
      }
    } ~
      put {
        pathPrefix("debug" / IntNumber) { (lines) =>
          // The limit is 8 × 1024 × 1024, which is 8,388,608 bytes.
          withSizeLimit(8 * 1024 * 1024) {
            entity(as[String]) { data: String =>
              // Writes the line count, a colon, the body and then END to standard output.
              print(lines + ":" + data)
              println("END")
              complete(HttpResponse(200, entity = data ))
            }
          }
        }
      }
  }
}
