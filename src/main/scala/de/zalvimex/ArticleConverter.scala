/*
 * Merges consecutive article CSV lines that share a product id into one product row with the
 * lowest price and summed stock.
 */
package de.zalvimex

import akka.stream.scaladsl.{Framing, Source}
import akka.util.ByteString

object ArticleConverter {

  def toProducts(articles: Source[ByteString, Any]): Source[String, Any] = {
    articles.via(Framing.delimiter(delimiter = ByteString("\n"), maximumFrameLength = 256, allowTruncation = true))
      .map(_.utf8String.split(","))
      .statefulMap(() => Option.empty[Array[String]])((product, article) => product match {
        case Some(Array(productId, name, price, stock)) if productId == article(1) =>
          val lowest = if (BigDecimal(article(3)) < BigDecimal(price)) article(3) else price
          (Some(Array(productId, name, lowest, (stock.toLong + article(4).toLong).toString)), None)
        // A new id emits the finished previous product (None at first) and starts one from the
        // article minus its article id; repeats that are not adjacent stay separate.
        case _ => (Some(article.drop(1)), product)
      }, product => Some(product))
      .collect { case Some(product) => product.mkString(",") }
  }
}
