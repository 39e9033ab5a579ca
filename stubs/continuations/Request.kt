// Stand-in for the request that a Firebase result processor answers.
package continuations

interface Request
