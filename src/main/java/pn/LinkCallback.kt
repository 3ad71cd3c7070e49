package pn

fun interface LinkCallback {
    fun open(link: String, title: String?)
}
