package camerax.usecase

/** A camera use case (preview, capture, analysis...). Nothing in the tree calls a member of it. */
abstract class UseCase
