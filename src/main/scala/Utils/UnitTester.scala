package Utils

import scala.collection.mutable.LinkedHashMap

import Utils.Implicits._

/**
 * Simple unit tester.
 * A class inheriting UnitTester can add tests by using test("name") { () => ... }.  Results of expressions
 * inside a test can be validated using shouldBe, as in the example below:
 * 
<pre><code>
test("Validate correct factorial calculation") { () =>
  factorial(5) shouldBe 120
}
</code></pre>
 * If the result does not match the expected value, a TestFailure is thrown and the test fails.
 * 
 * Calling main within the class will run all the tests listed for the class, logging to the file given
 * by the "log" setting (or STDOUT if it is empty).
 * 
 * After all tests are run, a number of statistics will be provided.
 */
abstract class UnitTester(val tests:LinkedHashMap[String,() => Any] = LinkedHashMap[String,() => Any]()) extends ArgHandler {
  
  /**
   * Prepare configuration with test log details
   */
  config = config + ("Test Runner Settings" -> Params(
      "log" -> Arg("","Log to a file (or STDOUT if log is set to '')",ArgRW.readString)
    ))
    
  /**
   * Log file for storing unit test results
   */
  lazy val tlog = new Log(
      if (config("Test Runner Settings","log").s == "") null 
      else config("Test Runner Settings","log").s, true)

  /**
   * This method adds a test which is expected to "pass" with the output.
   * Example:
   * {{{
   * test("Add two and two") { () =>
   *   2 + 2
   * }
   * }}}
   * @param name name given to the test which will be printed in the test logs
   * @param block code snippet which should be run as the test
   */
  def test[T](name:String)(block: () => T) = tests(name) = block
  
  /**
   * Implicit converter allowing use of shouldBe in tests, as in the example above
   */
  implicit def toProducer[T](c: => T) = new Producer[T](c)
  class Producer[T](c: => T) {
    def clean[X](value:X) = value.toString().replaceAll("\\s+"," ")
    /**
     * Runs of whitespace become single spaces before cutting to max characters. For example, "a
     * b\nc" becomes "a b c". Shorter strings are returned whole.
     */
    def shorten[X](value:X,max:Int = 35) = { val s = clean(value); s.substring(0,scala.math.min(max,s.length)) }
    /**
     * This method should be called only by an object which was originally a 'test'.  It expects
     * a single value which is expected to match the result of the test.  If the values match (
     * as decided by compare) then a "+ output [SHORTENED_RESULT...] 
     * matches expected result [SHORTENED_EXPECTED...]" will be logged, where the SHORTENED_* values
     * are cleaned (whitespace runs become single spaces) and truncated results.  Otherwise (if the 
     * values do not match), the method will throw a TestFailure whose message is "[REASON] 
     * expected: [EXPECTED], got: [RESULT]".
     * 
     * @param expected expected result of the test, which will be compared against the
     * previously-provided expression's result using compare.
     * @param compare comparison to use; by default the values are compared with ==
     */
    def shouldBe[X](expected:X, compare:ResComparator[T,X] = new ResComparator[T,X] { def apply(actual:T, expected:X) = actual == expected }) = {
      // The by-name expression is captured once here, so the test code runs only once, even though
      // it is used both in compare and in the log message.
      lazy val resc:T = c
      if(compare(resc,expected))
        tlog("MATCH"," + output ["+shorten(resc)+"...] matches expected result ["+shorten(expected)+"...]")
      else throw new TestFailure(" - Mismatched results",expected,resc)
    }
  }
  implicit def toDiffer(c: => Iterable[String]) = new Differ(c)
  class Differ(c: => Iterable[String]) {
    /**
     * Only non-Equal diff entries are kept, so an empty list means the two sequences match.
     */
    def compare(expected: Iterable[String]) = Diff.diff(c.toSeq,expected.toSeq).filter(_ match {
      case _: Diff.Equal => false; case _ => true
    }).toList
  }

  abstract class ResComparator[T,X] { def apply(actual:T,expected:X):Boolean }
  object defaultCompare extends ResComparator[Any,Any] { def apply(actual:Any,expected:Any) = actual == expected }
  object stringCompare extends ResComparator[String,String] { def apply(actual:String,expected:String) = actual.toString == expected }
  /**
   * Failure causes an error to be thrown
   * @param reason explanation for the error
   * @param expected expected result, shown in the error message
   * @param got actual result, shown in the error message
   */
  case class TestFailure[T](reason:String, expected:T, got:T) extends Exception {
    override def getMessage() = "%s expected: %s, got: %s" % (reason,expected,got)
  } 
  
  def main(args : Array[String]) {
    // Arguments must be parsed before the first tlog call, because the lazy log reads the "log"
    // setting when it is first touched.
    parseArgs(args)
    var successes = 0
    var failures = 0
    var fatals = 0
    // LinkedHashMap keeps insertion order, so tests run in the order they were registered. Reusing
    // a name replaces the earlier block.
    for((t, block) <- tests) {
      var ok = true
      tlog("BEGIN","---------------------------------------------------------------------------")
      tlog("BEGIN","Testing '%s' ...".format(t))
      try block() catch {
        // TestFailure is itself an Exception, so this case must stay above the generic Exception
        // case or assertion failures would be logged as fatal.
        case err:TestFailure[_] => tlog("FAIL",err.getMessage);      { failures = failures + 1; ok = false }
        case err:Exception      => tlog("FATAL","test '%s' exited with an fatal exception".format(t));
        { failures = failures + 1; fatals = fatals + 1; ok = false }; err.printStackTrace(tlog)
        // This catches any remaining Throwable, such as JVM errors. It counts as both a failure
        // and a fatal, and the loop continues with the next test.
        case err                => tlog("FATAL","Unknown (but throwable) error (%s).  Aborting test".format(err));
        { failures = failures + 1; fatals = fatals + 1; ok = false }; err.printStackTrace(tlog)
      }
      if(ok) {tlog("SUCCESS","'%s' completed successfully".format(t)); successes = successes + 1}
      tlog("END","")
    }
    
    tlog("UNIT","----------------------")
    tlog("UNIT","Unit testing complete.")
    tlog("UNIT","----------------------")
    tlog("UNIT","%4d tests PASSED",successes)
    tlog("UNIT","%4d tests FAILED (of which %d were FATAL)",failures,fatals)
    // With no registered tests, this float division yields NaN rather than throwing, so the pass
    // rate prints as NaN.
    tlog("UNIT","%4d total tests. Pass rate: %.2f%%",tests.keys.size,successes * 100.00F/tests.keys.size)
  }
  
}
