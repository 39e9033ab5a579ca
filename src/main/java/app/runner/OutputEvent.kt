package app.runner

import processing.SurfaceOutputHandle

/** Tells an output's owner that the output asks to be closed. */
class OutputEvent(val output: SurfaceOutputHandle)
