package Utils

import scala.annotation.unchecked.uncheckedVariance
import scala.io.Source


trait ComposableMio[-I, -Mi, +O, +Mo] extends Processor { self =>

  def runProcess(command : String) : Int = {
    // The command is split on runs of whitespace, so "ls  -l" becomes ["ls", "-l"] and quoted
    // arguments containing spaces are not kept together.
    val a = command split "\\s+"
    val p = new ProcessBuilder(a: _*)
    // Stderr is merged into stdout so the single reader below drains both streams.
    p.redirectErrorStream(true)
    val proc = p.start()
    val bufferedSource = Source.fromInputStream(proc.getInputStream)
    for (line <- bufferedSource.getLines) {
      println(line)
    }
    proc.waitFor()
    bufferedSource.close()
    proc.exitValue()
  }

  def startup: Boolean = true

  def shutdown: Boolean = true

  /**
   * Similar to [do] in Process
   */
  def doM(input: Mi): Mo

  /**
   * Similar to [doit] in Process
   */
  def doitM(input: I, meta: Mi): O

  /**
   * The composed step's defaultMi is its own field, left at its default until assigned; it is not
   * copied from self.
   */
  def *[fO, fMo](f: ComposableMio[O, Mo, fO, fMo]) = new Processor with ComposableMio[I, Mi, fO, fMo] {
    override val log = self.log;

    override val tmpdir = self.tmpdir;
    var defaultMi: Mi @uncheckedVariance = _

    override def toString = self.toString + " * " + f.toString

    /**
     * Similar to [doit] in Process
     */
    def doitM(input: I, meta: Mi): fO = {
      // For each item, f gets self's item output together with self's metadata output, so self.doM
      // runs once per item here.
      f.doitM(self.doitM(input, meta), self.doM(meta))
    }

    /**
     * Similar to [do] in Process
     */
    def doM(meta: Mi): fMo = {
      f.doM(self.doM(meta))
    }
  }

  def on(inputs: Iterable[I], meta: Mi): (Mo, Iterable[O]) = { (doM(meta), inputs map (doitM(_, meta))) }
  def apply(inputs: Iterable[I], meta: Mi): (Mo, Iterable[O]) = on(inputs, meta)
  def |>:(inputM: (Iterable[I], Mi)): (Mo, Iterable[O]) = on(inputM._1, inputM._2)

  var defaultMi: Mi @uncheckedVariance
  def on(inputs: Iterable[I]): Iterable[O] = on(inputs, defaultMi)._2
  def apply(inputs: Iterable[I]): Iterable[O] = on(inputs, defaultMi)._2
  def |>:(inputs: Iterable[I]): Iterable[O] = on(inputs, defaultMi)._2

  def apply(input: I, meta: Mi) = doitM(input, meta)
  def apply1(input: I) = doitM(input, defaultMi)
  def on1(input: I) = doitM(input, defaultMi)
}
