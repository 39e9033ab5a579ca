package app.runner

/**
 * Marks the place of a camera extensions use case in a use-case calculation. It carries nothing.
 */
class PlaceholderForExtensions
