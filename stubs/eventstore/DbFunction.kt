// Stand-in for datatransport's function run on the event database inside a transaction.
package eventstore

interface DbFunction {
    fun compute(input: Any?): Any?
}
