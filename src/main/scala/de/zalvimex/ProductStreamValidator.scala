/*
 * Checks an uploaded byte stream line by line against product lines built locally from a generated
 * article stream of the same line count. The upload is split on newlines and paired with the local
 * lines, and any pair that differs is printed. The returned future completes true only if every
 * pair is equal.
 */
package de.zalvimex

import akka.NotUsed
import akka.actor.ActorSystem
import akka.stream.scaladsl.{Framing, GraphDSL, Sink, Source}
import akka.stream.{ActorMaterializer, SourceShape}
import akka.util.ByteString
import com.typesafe.scalalogging.LazyLogging
import scala.concurrent.Future

object ProductStreamValidator extends LazyLogging {

  implicit lazy val actorSystem = ActorSystem("system")
  implicit lazy val actorMaterializer = ActorMaterializer()

  def validate(bytes: Source[ByteString, Any], lines: Int): Future[Boolean] = {
    // A frame longer than 256 bytes fails the stream. allowTruncation still emits a last line that
    // has no trailing newline.
    val productStreamOther = bytes.via(Framing.delimiter(delimiter = ByteString("\n"), maximumFrameLength = 256, allowTruncation = true)).map(_.utf8String)

    val (filename, articleStream) = ArticleGenerator.generate(lines)
    val productStreamOwn = ArticleConverter.toProducts(articleStream)

    zipProductStreams(productStreamOwn, productStreamOther)
      .map(pair => {
        if(pair._1 != pair._2) {
          println("SHOULD: " + pair._1 + " IS: " + pair._2)
        }

        pair._1 == pair._2
      })
      .runWith(Sink.fold(true)((old: Boolean, lineMatches: Boolean) => {
        old && lineMatches
      }))
  }

  def zipProductStreams(a : Source[String, Any], b : Source[String, Any]): Source[(String,String), NotUsed] = {

    Source.fromGraph(GraphDSL.create() { implicit builder =>
      // zipAll pads the shorter side with empty strings, so three local lines against two uploaded
      // ones give ("line3", "") and the check fails.
      val zip = builder.add(a.zipAll(b, "", ""))

      SourceShape(zip.out)
    })
  }
}
