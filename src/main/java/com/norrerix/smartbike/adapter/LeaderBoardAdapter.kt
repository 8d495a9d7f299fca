/*
 * Binds ride-distance leaderboard rows to a RecyclerView from a caller-assigned list. Each row
 * shows a display name, a rank number and mileage, and starts a Glide load for the avatar. The
 * list is a plain property, so the caller must notify the adapter after replacing it.
 */
package com.norrerix.smartbike.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.LeaderBoardInfo
import com.norrerix.smartbike.mvp.model.ImageModel
import de.hdodenhof.circleimageview.CircleImageView

class LeaderBoardAdapter : RecyclerView.Adapter<LeaderBoardAdapter.MyHolder>() {
    /**
     * Replacing this list does not refresh the view by itself.
     */
    var source: List<LeaderBoardInfo> = listOf()

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // A position outside the list leaves the row as it was.
        val item = source.getOrNull(position) ?: return
        val context = holder.itemView.context
        holder.itemView.findViewById<TextView>(R.id.text_nickname).text = getName(item)
        // The shown number is the position offset by 4, so the first row reads 4 and the second 5.
        holder.itemView.findViewById<TextView>(R.id.text_no).text = context.getString(R.string.no_with_title, position + 4)
        holder.itemView.findViewById<TextView>(R.id.text_ride_mileage).text = context.getString(R.string.mileage_with_unit, item.mile)
        loadHeadPortrait(item, holder, context)
    }

    /**
     * Uses the first non-empty value of showName, then email. Otherwise it joins country code and
     * phone, so "86" and "123" give "+86 123" and a lone phone "123" gives "123". With neither,
     * the result is an empty string.
     */
    private fun getName(item: LeaderBoardInfo): String? {
        with(item.showName) { if (!isNullOrEmpty()) return this }
        with(item.email) { if (!isNullOrEmpty()) return this }
        return "${item.countryCode?.let { "+$it " } ?: ""}${item.phone ?: ""}"
    }

    private fun loadHeadPortrait(item: LeaderBoardInfo, holder: MyHolder, context: Context) {
        // When this returns null, no load starts and the view keeps whatever drawable it already
        // shows.
        val headPortraitUrl = ImageModel.getUserImageUrl(item.imageId)
        val imageView = holder.itemView.findViewById<CircleImageView>(R.id.image_profile_photo)
        if (headPortraitUrl != null)
            Glide
                    .with(context)
                    .load(headPortraitUrl)
                    .apply(RequestOptions().error(R.drawable.icon_personal_headview).placeholder(imageView.drawable))
                    .into(imageView)
    }

    override fun getItemCount(): Int {
        return source.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_leaderboard, parent, false)
        return MyHolder(view)
    }

    inner class MyHolder(v: View) : RecyclerView.ViewHolder(v)
}
