package Utils

/** A ParallelProcessMio whose meta out is its meta in. */
trait ParallelProcessM[-I, M, +O] extends ParallelProcessMio[I, M, O, M]
