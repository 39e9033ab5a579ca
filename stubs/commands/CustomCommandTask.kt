/* Stand-in for a notification's custom action: sends the command to the session's controller. */
package commands

import android.os.Bundle
import mediasession.NotificationController
import mediasession.SessionController

class CustomCommandTask(
    private val notificationController: NotificationController,
    private val controller: SessionController,
    private val commandName: String,
    private val args: Bundle,
) : Runnable {
    override fun run() = controller.sendCustomCommand(commandName, args)
}
