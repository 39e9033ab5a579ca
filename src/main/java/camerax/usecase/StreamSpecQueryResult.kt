package camerax.usecase

/** What a stream-spec query answered. Nothing in the tree calls a member of it. */
class StreamSpecQueryResult
