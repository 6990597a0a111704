/*
 * Supplies the string readers and writers that Arg uses to parse text into typed values and print
 * them back. Each is tagged with a type name, and implicit instances cover strings, ints, floats,
 * booleans, string sets and pair lists.
 */
package Utils

import Utils.{ArgRW => RW}

// Read/Write interface for type 'T'
case class ArgRW[T]( t: String,
  r: String => T,
  w: T => String = { (e : T) => e.toString }
)

object ArgRW {
  @inline implicit def objconvert[C](o: AnyRef)(implicit c: Class[C]): C = o.asInstanceOf[C]
  @inline implicit val readString = RW[String]("string",
                                               {(s:String) => s},
                                               {(x:String) => if (x == null) "null" else x } )
  @inline implicit val readInt = RW[Int]("int", _.toInt)
  @inline implicit val readFloat = RW[Float]("float", _.toFloat)
  @inline implicit val readBoolean = RW[Boolean]("boolean", _.toBoolean)

  /**
   * Splits on runs of whitespace, commas or semicolons, so "a, b;c" gives Set(a, b, c). Blank
   * input gives an empty set.
   */
  @inline implicit val readSet = RW[Set[String]]("set",   {(s:String)=>if (s.trim == "") Set[String]() else Set((s.trim.split("(\\s|,|;)+")): _*)},
                                                          {(s:Set[String])=>s.mkString(" ")})
  @inline implicit val readTupleList = RW[List[(String,String)]](
    "tuple-list",
    { (s:String) =>
         if (s.trim == "") Nil
         else s.trim.split("\\s*,\\s*").map{x =>
           val a = x.split("\\s*(->)\\s*")
           // Each comma-separated item must split on "->" into exactly two parts, as in "a -> b, c
           // -> d", or the assertion fails.
           assert(a.size == 2, s"Unable to parse ($x) as a list of tuples (e.g a -> b, c -> d)")
           (a(0),a(1))
         }.toList },
    { (s:List[(String,String)]) =>
         s.map { case (a, b) => s"$a -> $b" }.mkString(", ")
    } )
}
