// Stand-in for the Apollo event bus (com.lsxiao.apollo.core.Apollo): finds @Receive methods by reflection and delivers tags on the init scheduler.
package com.lsxiao.apollo.core

import android.content.Context
import com.lsxiao.apollo.core.annotations.Receive
import com.lsxiao.apollo.core.contract.ApolloBinder
import io.reactivex.Scheduler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

object Apollo {
    private var scheduler: Scheduler? = null
    private val bindings = CopyOnWriteArrayList<Binding>()

    private class Binding(val target: Any, val receivers: List<Method>) : ApolloBinder {
        @Volatile
        override var isUnbind = false

        override fun unbind() {
            isUnbind = true
            bindings.remove(this)
        }
    }

    fun init(scheduler: Scheduler, context: Context) {
        this.scheduler = scheduler
    }

    /**
     * Registers the @Receive methods of the target's class and superclasses; a null target receives nothing.
     */
    fun bind(target: Any?): ApolloBinder {
        val receivers = mutableListOf<Method>()
        val seen = mutableSetOf<String>()
        var clazz: Class<*>? = target?.javaClass
        while (clazz != null && !clazz.name.startsWith("android.") && !clazz.name.startsWith("java.")) {
            clazz.declaredMethods.filter { it.isAnnotationPresent(Receive::class.java) && it.parameterTypes.size <= 1 }
                    .filter { seen.add(it.name + it.parameterTypes.joinToString { p -> p.name }) }
                    .forEach { it.isAccessible = true; receivers.add(it) }
            clazz = clazz.superclass
        }
        val binding = Binding(target ?: Any(), receivers)
        if (receivers.isNotEmpty()) bindings.add(binding)
        return binding
    }

    fun emit(tag: String) = emit<Any>(tag, null)

    fun <T> emit(tag: String, actual: T? = null) {
        bindings.forEach { binding ->
            binding.receivers.filter { tag in it.getAnnotation(Receive::class.java).value }.forEach { method ->
                val deliver = Runnable {
                    try {
                        if (!binding.isUnbind) invoke(binding.target, method, actual)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
                scheduler?.scheduleDirect(deliver) ?: deliver.run()
            }
        }
    }

    /**
     * A receiver with one argument gets the emitted value; when none was emitted, Kotlin's default
     * for that argument is used where the method has one.
     */
    private fun invoke(target: Any, method: Method, actual: Any?) {
        if (method.parameterTypes.isEmpty()) {
            method.invoke(target)
            return
        }
        val type = method.parameterTypes[0]
        if (actual != null) {
            if (type.kotlin.javaObjectType.isInstance(actual)) method.invoke(target, actual)
            return
        }
        val withDefault = method.declaringClass.declaredMethods.firstOrNull {
            it.name == method.name + "\$default" && it.parameterTypes.size == 4
        }
        when {
            withDefault != null -> {
                withDefault.isAccessible = true
                // Any value of the argument's type will do: bit 1 of the mask makes Kotlin use the default.
                val placeholder = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0)
                withDefault.invoke(null, target, placeholder, 1, null)
            }
            !type.isPrimitive -> method.invoke(target, null)
        }
    }
}
