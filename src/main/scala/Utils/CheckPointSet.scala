/*
 * Defines a store of dates for job steps, keyed by job name and command index. A null date means
 * the step still needs running.
 */
package Utils

import java.text.SimpleDateFormat
import java.util.Date

import Utils.Implicits._

import scala.util.matching.Regex

trait CheckPointSet {
  def apply(name: String, index: Int): Date
  /**
   * A step needs running exactly when no date is stored for it.
   */
  def needsRun(name: String, index: Int): Boolean = (apply(name,index) == null)
  def update(name: String, index: Int, date: Date)
  def close
  def retrieve(dir: String)
}

object CheckPointSet {
  val CJPattern : Regex = """^ckpt\.(.*)$""".r
  val CheckPointStep : Regex = """^(\d+)\s+(.*)$""".r
  val df = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy")
}
