package Utils

// Holder for a parameter value with getter+setter
class Arg[T](val getter: () => T, val setter: T => Unit, val help: String = "")(implicit val rw: ArgRW[T]) {
  // rw given as a fourth argument; the DummyImplicit keeps its erased signature apart from the above
  def this(getter: () => T, setter: T => Unit, help: String, rw: ArgRW[T])(implicit d: DummyImplicit) = this(getter, setter, help)(rw)
  type TrueType = T
  /**
   * Parses with rw, stores through the setter, then returns what the getter reports.
   */
  def <<(value: String) : T = { setter(rw.r(value)) ; getter() }
  override def toString: String = rw.w(getter())
}

object Arg {
  // Mutable cell backing the getter/setter of a value-constructed Arg
  class blob[T](var holder: T)
  def apply[T](value: T)(implicit rw: ArgRW[T]): Arg[T] = apply(value, "[no help information defined]")(rw)
  /**
   * Each value-built Arg gets its own blob, so its getter and setter share one private cell.
   */
  def apply[T](value: T, help: String)(implicit rw: ArgRW[T]): Arg[T] = { val r = new blob(value) ; new Arg(() => r.holder, { (v:T) => r.holder = v }, help) }
  def apply[T](value: T, help: String, rw: ArgRW[T])(implicit d: DummyImplicit): Arg[T] = apply(value, help)(rw)
  def apply[T](getter: () => T, setter: T => Unit, help: String="")(implicit rw: ArgRW[T]) : Arg[T] = new Arg(getter, setter, help)
  def unapply(x: Arg[_]) = if (x == null) None else Some( (x.getter, x.setter, x.help) )
}
