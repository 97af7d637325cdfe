package results

fun interface ResultCallback {
    fun onActivityResult(result: Any?)
}
