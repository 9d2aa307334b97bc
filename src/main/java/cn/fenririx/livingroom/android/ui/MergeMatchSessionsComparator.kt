package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.LoungeMatchSession

import java.util.Comparator

// Orders sessions by descending sort value.
fun MergeMatchSessionsComparator(): Comparator<LoungeMatchSession> = Comparator { a, b -> compareValues(b.sortValue, a.sortValue) }
