/*
 * Builds an article CSV stream and its file name; seeding the random generator with the line count
 * makes the same count yield the same lines.
 */
package de.zalvimex

import akka.stream.scaladsl.Source
import akka.util.ByteString

import scala.util.Random

object ArticleGenerator {

  def generate(lines: Int): (String, Source[ByteString, Any]) = {
    val names = Vector("Shirt", "Trousers", "Jacket", "Shoes", "Hat", "Scarf")
    val articles = Source.fromIterator(() => {
      val random = new Random(lines)
      var productId = 0
      var name = ""
      Iterator.range(0, lines).map(id => {
        // The first line, and about one line in three after it, starts a new product id with a
        // random name.
        if (id == 0 || random.nextInt(3) == 0) {
          productId += 1
          name = names(random.nextInt(names.size))
        }
        ByteString(s"A$id,P$productId,$name,${BigDecimal(random.nextInt(10000), 2)},${random.nextInt(10)}\n")
      })
    })

    (s"articles_$lines.csv", articles)
  }
}
