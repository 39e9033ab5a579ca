package camerax.usecase

/** The configuration of a use case of type T. Nothing in the tree calls a member of it. */
interface UseCaseConfig<T : UseCase>
