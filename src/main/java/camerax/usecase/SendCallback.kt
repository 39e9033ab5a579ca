package camerax.usecase

/** Takes a result of type T once it is known. Nothing in the tree calls a member of it. */
interface SendCallback<T>
