// Stand-in for the data binding runtime (androidx.databinding): a boolean a layout could observe.
package androidx.databinding

class ObservableBoolean(private var value: Boolean = false) {
    fun get(): Boolean = value

    fun set(value: Boolean) {
        this.value = value
    }
}
