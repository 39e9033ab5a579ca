// Stand-in for the settings a Firebase result processor is given.
package continuations

interface Settings
