/*
 * Stores when each checkpointed step finished, in an H2 table keyed by job and step, with the
 * connection opened once at construction. apply reads a step's time, update inserts or replaces
 * it, and retrieve feeds the lines of ckpt files through update. apply, update and retrieve are
 * synchronized on the instance, so threads that dispatch jobs in parallel don't interleave
 * statements on the one connection.
 */
package Utils

import java.io.File
import java.sql.{DriverManager, Timestamp}
import java.util.Date

/** The checkpoints kept in the H2 database file name, in the working directory. */
class CheckPointSetH2(name: String) extends CheckPointSet {
  private val db = DriverManager.getConnection("jdbc:h2:./" + name)
  db.createStatement.execute(
    "CREATE TABLE IF NOT EXISTS ckpts (job VARCHAR NOT NULL, step INT NOT NULL, done TIMESTAMP, PRIMARY KEY (job, step))")

  def apply(job: String, step: Int): Date = synchronized {
    val q = db.prepareStatement("SELECT done FROM ckpts WHERE job = ? AND step = ?")
    q.setString(1, job)
    q.setInt(2, step)
    val r = q.executeQuery()
    // A step with no row gives null rather than failing; closing the statement also closes its
    // result set.
    try if (r.next()) new Date(r.getTimestamp(1).getTime) else null finally q.close()
  }

  def update(job: String, step: Int, date: Date): Unit = synchronized {
    // MERGE with KEY replaces any existing row, so recording a step twice keeps the later time.
    val u = db.prepareStatement("MERGE INTO ckpts (job, step, done) KEY (job, step) VALUES (?, ?, ?)")
    u.setString(1, job)
    u.setInt(2, step)
    u.setTimestamp(3, new Timestamp(date.getTime))
    try u.executeUpdate() finally u.close()
  }

  def close: Unit = db.close()

  /** Records the steps listed in every ckpt.NAME file in dir. */
  def retrieve(dir: String): Unit = synchronized {
    // A missing or unlistable dir gives an empty array instead of a failure; only file names
    // matching CJPattern and lines matching CheckPointStep are recorded.
    for (f <- Option(new File(dir).listFiles).getOrElse(Array()); CheckPointSet.CJPattern(job) <- Some(f.getName);
         CheckPointSet.CheckPointStep(step, date) <- FileLines[String](f.getPath))
      update(job, step.toInt, CheckPointSet.df.parse(date))
  }
}
