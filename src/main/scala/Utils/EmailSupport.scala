/*
 * Adds e-mail notification to an argument handler by registering three mail options under the
 * "E-mail Configuration" group. sendResults then builds a multipart message for every address in
 * notify and expserver, attaches any named files and sends it through the configured mail server.
 */
package Utils

import java.lang.management.ManagementFactory
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date

import org.apache.commons.mail.{EmailAttachment, MultiPartEmail}

import Utils.Implicits._

trait EmailSupport extends ArgHandler {

  val mailparams : Params[Arg[_]] = Params(
    "notify" -> Arg("", "Send e-mail to this address upon completion", ArgRW.readString),
    "expserver" -> Arg("", "Send e-mail to the supplied experiment server", ArgRW.readString),
    "mailserver" -> Arg("localhost", "Mail server (SMTP) to be used for sending e-mail", ArgRW.readString)
  )
  config = config + ("E-mail Configuration" -> mailparams)
  val df = new SimpleDateFormat("yyyy-MM-dd--HH.mm.ss.SSS")

  def mailps(s: String): String = config("E-mail Configuration", s).s

  def sendResults(from: String, name: String, body: String, attachments: String*): Unit = {
    // Nothing is sent when both recipient options are empty. The mailserver option alone never
    // triggers a send.
    if ((mailps("notify") == "") && (mailps("expserver") == "")) {
      return;
    }

    val host = InetAddress.getLocalHost.getHostName
    val email = new MultiPartEmail()
    email.setHostName(mailps("mailserver"))

    if (mailps("notify") != "") {
      // Each option may hold several addresses separated by whitespace, and each address also
      // serves as its own display name.
      val address_list = mailps("notify").split("\\s+")
      for (to <- address_list) {
        email.addTo(to, to);
      }
    }

    if (mailps("expserver") != "") {
      val address_list = mailps("expserver").split("\\s+")
      for (to <- address_list) {
        email.addTo(to, to)
      }
    }

    // The sender's display name has the JVM runtime name appended, so mail from concurrent runs
    // can be told apart.
    email.setFrom(from, from + "-pid=" + ManagementFactory.getRuntimeMXBean.getName);
    email.setSubject(sprintf("[%s] completed on %s @ %s", name, host, df.format(new Date())));
    email.setMsg(body);

    // Null or empty attachment paths are skipped, so callers can pass optional files without
    // checking them first.
    for { fn <- attachments
          if ((fn != null) && (fn != ""))} {
      val a = new EmailAttachment()
      a.setPath(fn)
      a.setDisposition(EmailAttachment.ATTACHMENT)
      a.setDescription(fn)
      a.setName(fn)
      email.attach(a)
    }

    email.send();
  }

}
