/*
 * Checks that CalculatedUseCaseInfo compares by value. Two instances built from the same use case,
 * lists, maps and callback are equal, while a copy that differs only in streamSharing is not.
 */
package camerax.usecase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import streamsharing.StreamSharing

class CalculatedUseCaseInfoTest {
    private class Preview : UseCase()

    @Test
    fun calculationsWithEqualPartsAreEqual() {
        val preview = Preview()
        val result = object : SendCallback<StreamSpecQueryResult> {}
        fun info() = CalculatedUseCaseInfo(
            linkedSetOf<UseCase>(preview), arrayListOf(preview), arrayListOf(preview), arrayListOf(), arrayListOf(),
            null, null, hashMapOf(), result, null,
        )

        assertEquals(info(), info())
        assertNotEquals(info(), info().copy(streamSharing = StreamSharing()))
    }
}
