/*
 * A checkpoint store that keeps nothing, so every step always needs running.
 */
package Utils

import java.util.Date

import Utils.Implicits._

class CheckPointSetIgnored extends CheckPointSet {
  def apply(name: String, index: Int): Date = null
  def update(name: String, index: Int, date: Date) = {}
  def close = {}
  def retrieve(dir: String) = {}
}
