/* Stand-in for a transport library's backend, as its registry holds it. */
package backends

interface Backend
