package category

/** The categories screen: it opens the screen of the chosen categories. */
interface CategoriesListener {
    fun openCategoryScreen()
}
