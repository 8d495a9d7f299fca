// Stand-in for the Apollo event bus's @Receive (com.lsxiao.apollo.core.annotations): marks a method that receives the given tags.
package com.lsxiao.apollo.core.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Receive(vararg val value: String)
