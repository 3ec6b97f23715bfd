/*
 * Exercises the routes in-process by turning the route into a request function and awaiting each
 * response, without binding a port. The helpers return the status code and body text, and the
 * tests cover the greeting, echoing a body, downloading articles and validating products.
 */
package de.zalvimex

import akka.http.scaladsl.model._
import akka.http.scaladsl.model.headers.`Content-Disposition`
import akka.http.scaladsl.server.Route
import akka.stream.scaladsl.{Sink, Source}
import akka.util.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

class RoutesTest {

  val routes = new Routes()
  import routes.actorSystem

  def await[T](future: Future[T]): T = Await.result(future, 30.seconds)

  def respond(request: HttpRequest): HttpResponse = await(Route.toFunction(routes.route).apply(request))

  def call(request: HttpRequest): (Int, String) = {
    val response = respond(request)
    (response.status.intValue, await(response.entity.toStrict(30.seconds)).data.utf8String)
  }

  @Test def hello(): Unit =
    assertEquals("<h1>Say hello to Northwind</h1>", call(HttpRequest(uri = "/hello"))._2)

  @Test def debugEchoesTheBody(): Unit = {
    assertEquals((200, "a,b"), call(HttpRequest(HttpMethods.PUT, "/debug/2", entity = "a,b")))
    // The test expects a nine-million-byte body sent to /debug/1 to be rejected with 413.
    assertEquals(413, call(HttpRequest(HttpMethods.PUT, "/debug/1", entity = "x" * 9000000))._1)
  }

  @Test def articlesAreAnAttachmentOfNLinesAndTheSameEachTime(): Unit = {
    val articles = call(HttpRequest(uri = "/articles/50"))._2
    assertEquals("articles_50.csv", respond(HttpRequest(uri = "/articles/50")).header[`Content-Disposition`].get.params("filename"))
    assertEquals(50, articles.count(_ == '\n'))
    // A second request must return identical content, because generation is seeded by the line
    // count.
    assertEquals(articles, call(HttpRequest(uri = "/articles/50"))._2)
  }

  @Test def productsAreCheckedAgainstTheArticles(): Unit = {
    val articles = call(HttpRequest(uri = "/articles/50"))._2
    // The expected products come from the same converter, so the route is checked against its
    // output.
    val products = await(ArticleConverter.toProducts(Source.single(ByteString(articles))).runWith(Sink.seq))
    val csv = MediaTypes.`text/csv`.toContentTypeWithMissingCharset
    def put(lines: Seq[String], contentType: ContentType) =
      call(HttpRequest(HttpMethods.PUT, "/products/50", entity = HttpEntity(contentType, ByteString(lines.mkString("\n")))))

    assertEquals((200, "Finished reading data, result is correct"), put(products, csv))
    // Changing the second product's row and dropping the last row must each be reported as
    // invalid.
    assertEquals((406, "Finished reading csv file, not valid"), put(products.updated(1, "P2,Hat,1.00,1"), csv))
    assertEquals((406, "Finished reading csv file, not valid"), put(products.init, csv))
    // The expected message for a JSON content type ends with a trailing space.
    assertEquals((406, "Wrong Content-Type "), put(products, ContentTypes.`application/json`))
  }
}
