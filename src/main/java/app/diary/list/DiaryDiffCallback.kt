/*
 * Two Diary values are treated as the same item when their ids match, and as unchanged when eight
 * display fields match. likedCount, commentCount and authorName are not compared, so a change in
 * only those fields counts as no content change.
 */
package app.diary.list

import androidx.recyclerview.widget.DiffUtil
import app.diary.model.Diary

open class DiaryDiffCallback : DiffUtil.ItemCallback<Diary>() {
    override fun areItemsTheSame(oldItem: Diary, newItem: Diary): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Diary, newItem: Diary): Boolean =
        oldItem.content == newItem.content
                && oldItem.state == newItem.state
                && oldItem.weatherId == newItem.weatherId
                && oldItem.moodId == newItem.moodId
                && oldItem.readCount == newItem.readCount
                && oldItem.dateStr == newItem.dateStr
                && oldItem.extraInfo1 == newItem.extraInfo1
                && oldItem.journalName == newItem.journalName
}
