/* Stand-in for an outside library's holder of the handler its timed callbacks are posted on. */
package scheduling

import android.os.Handler

class ScheduledHandler(val handler: Handler)
