package unnamed

/**
 * Parameters of one recitation: where in the poem the reciter starts (ZfiRecordParamStart.nextRecitePosition).
 */
class PoetryReciteParams(private val nextRecitePosition: Int) {
    fun originWordIndex(): Int = nextRecitePosition
}
