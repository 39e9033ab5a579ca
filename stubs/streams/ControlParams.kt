/* Stand-in for CameraX video capture's stream parameters. */
package streams

class ControlParams
