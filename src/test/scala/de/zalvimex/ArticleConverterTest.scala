/*
 * Checks that runs of articles collapse into products with the lowest price and summed stock.
 */
package de.zalvimex

import akka.stream.scaladsl.{Sink, Source}
import akka.util.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

import scala.concurrent.Await
import scala.concurrent.duration._

class ArticleConverterTest {

  import ProductStreamValidator.actorSystem

  @Test def runsBecomeProductsWithLowestPriceAndSummedStock(): Unit = {
    val articles = "A0,P1,Hat,10.00,2\nA1,P1,Hat,9.50,3\nA2,P2,Shirt,5.00,1\nA3,P1,Hat,1.00,4\n"
    val products = ArticleConverter.toProducts(Source.single(ByteString(articles))).runWith(Sink.seq)
    // P1 reappears after P2, so A3 becomes a separate third product rather than being merged.
    assertEquals(Seq("P1,Hat,9.50,5", "P2,Shirt,5.00,1", "P1,Hat,1.00,4"), Await.result(products, 30.seconds))
  }
}
