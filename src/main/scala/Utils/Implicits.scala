package Utils

object Implicits {
  /** An Arg's current value: arg(), or typed as .s, .i and .b */
  implicit class ArgValue[T](arg: Arg[T]) {
    def apply(): T = arg.getter()
    def s: String = arg.getter().asInstanceOf[String]
    def i: Int = arg.getter().asInstanceOf[Int]
    def b: Boolean = arg.getter().asInstanceOf[Boolean]
  }

  def sprintf(fmt: String, args: Any*): String = fmt.format(args: _*)
}
