/* Stand-in for an outside library's processor settings: its flag bits. */
package processing

class ProcessorHolder(val flags: Int)
