package Utils

/**
 * This defines an operation that runs in parallel
 *
 * Thread and run parallel instances of doit(input) function
 *
 * The [collect] operation is taken care of be each implementation
 */

trait ParallelProcess[I, O] extends Processor with ParallelProcessM[I, Any, O] {

  /**
   * This is what individual parallel run instances of the process runs
   * @param q The JobQ that is in control of this instance
   * @param in The input to [doit]
   * @param inputIdx the index for the input in the current inflowed input bag
   */
  def start(q: JobQ, in: Iterable[I], inputIdx: Int)

  /**
   * This collects the asynchronously running processes results
   * @param q The JobQ that is in control of this instance
   * @param in the input received as input into the particular start instance
   * @param inputIdx the index for the processed input in the flowed input bag
   * @return null if no chunk of output for the particular input is available yet,
   *         A Seq[O] if chunk of output for only one particular input is available
   *
   *         NOTE: A good design is to create an [out] queue for storing the outcome of [start]
   *         the out queue is filled by start(..) and the collector(..) simply dequeues and passes it on.
   */
  def collector(q: JobQ, in: Iterable[I], inputIdx: Int) : Vector[Iterable[O]]

  /**
   * Only the bag at inputIdx reaches the collector; the other entries of aggregate are ignored
   * here.
   */
  def collect(q : JobQ, aggregate : Vector[Iterable[I]], inputIdx : Int) : Vector[Iterable[O]] = {
    collector(q,aggregate(inputIdx),inputIdx)
  }

  /**
   * The meta value is dropped, so start sees only the data of its bag.
   */
  def startM(q: JobQ, in: Iterable[I], inputIdx: Int, meta : Any) = start(q,in, inputIdx)
  def collectorM(q: JobQ, in: Iterable[I], inputIdx: Int, meta : Any): Vector[(Any, Iterable[O])] = null
  /**
   * The meta of the input at inputIdx is attached to every output chunk, e.g. meta m and chunks
   * Vector(a, b) give Vector((m, a), (m, b)). A null result means nothing is ready yet and stays
   * null.
   */
  override def collectM(q : JobQ, aggregate : Vector[(Any, Iterable[I])], inputIdx : Int) : Vector[(Any, Iterable[O])] = {
    val r = collect(q,aggregate map (_._2),inputIdx)
    val meta = aggregate(inputIdx)._1
    if ( r == null ) null else r map ((meta, _))
  }   
}
