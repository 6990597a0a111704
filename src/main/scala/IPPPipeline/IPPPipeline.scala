package IPPPipeline

import scala.annotation.unchecked.uncheckedVariance

import Utils._

object IPPPipeline {
  /** The Pipe made of one process: it starts every bag, runs the process, then collects. */
  class EndPipe[I, Mi, O, Mo](proc: ParallelProcessMio[I, Mi, O, Mo]) extends Pipe[I, Mi, O, Mo] {
    var defaultMi: Mi @uncheckedVariance = _

    def apply(metas: Vector[Mi], ins: Vector[Iterable[I]]): Vector[(Mo, Iterable[O])] = {
      val aggregate = metas zip ins
      for (((meta, in), i) <- aggregate.zipWithIndex) proc.startM(proc.q, in, i, meta)
      if (proc.q != null) proc.run
      aggregate.indices.toVector.flatMap(proc.collectM(proc.q, aggregate, _))
    }

    override def toString: String = proc.toString
    def toListString: List[String] = List(toString)
  }

  /** A process that maps all input bags at once to all output bags, with combineM. */
  trait GeneralAggregatorMio[-I, -Mi, +O, +Mo] extends ParallelProcessMio[I, Mi, O, Mo] {
    def combineM(q: JobQ, aggregate: Vector[(Mi, Iterable[I])]): Vector[(Mo, Iterable[O])]

    def startM(q: JobQ, in: Iterable[I], inputIdx: Int, meta: Mi): Unit = {}
    def collectorM(q: JobQ, in: Iterable[I], inputIdx: Int, meta: Mi): collector[Mo] = Vector()
    /** The pipe gathers collectM for each bag: combineM's bags come once, with the first. */
    override def collectM(q: JobQ, aggregate: Vector[(Mi, Iterable[I])], inputIdx: Int): collector[Mo] =
      if (inputIdx == 0) combineM(q, aggregate) else Vector()
  }
}
