/*
 * Shows a list of bitmaps, each with a delete button, and keeps three parallel lists (bitmaps,
 * base64 strings and attachment ids) in which one index describes one image. Every add and delete
 * method changes all three lists at the same index and then refreshes the whole list, so the lists
 * stay aligned only if callers change them through these methods.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.VHGallery> {
    Context context;

    /**
     * Filled only through the add methods. The constructor supplies bitmaps and attachment ids,
     * but not base64 strings.
     */
    public List<String> base64Images = new ArrayList<>();
    public List<String> attachmentIds = new ArrayList<>();

    List<Bitmap> imagesIds;
    /**
     * Stores the caller's bitmap and id lists themselves, so changes made here are visible to the
     * caller.
     */
    public GalleryAdapter(Context context, List<Bitmap> imagesIds,List<String> attachmentIds){
        this.context=context;
        this.imagesIds=imagesIds;
        this.attachmentIds=attachmentIds;
    }

    public void addImage(Bitmap bitmap,String base64Image,String attachmentId){
        this.imagesIds.add(bitmap);
        this.base64Images.add(base64Image);
        this.attachmentIds.add(attachmentId);
        notifyDataSetChanged();
    }
    /**
     * pos must lie between 0 and the current size inclusive, or the list inserts throw.
     */
    public void addImageToPos(int pos,Bitmap bitmap,String base64Image,String attachmentId){
        this.imagesIds.add(pos,bitmap);
        this.base64Images.add(pos,base64Image);
        this.attachmentIds.add(pos,attachmentId);
        notifyDataSetChanged();
    }

    public void addImageFirst(Bitmap bitmap,String base64Image,String attachmentId){
        this.imagesIds.add(0,bitmap);
        this.base64Images.add(0,base64Image);
        this.attachmentIds.add(0,attachmentId);
        notifyDataSetChanged();
    }

    /**
     * Removes index n from all three lists, so the later images move up one place.
     */
    public void deleteImage(int n){
        this.imagesIds.remove(n);
        this.base64Images.remove(n);
        this.attachmentIds.remove(n);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public VHGallery onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new VHGallery(LayoutInflater.from(context).inflate(R.layout.images_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHGallery holder, int position) {
        // The index is captured at bind time. Each change calls notifyDataSetChanged, which
        // rebinds every row, so the captured index is refreshed after each delete.
        int n = position;
        Glide.with(context).load(imagesIds.get(position)).apply(new RequestOptions().placeholder(R.drawable.ic_preloader)).into(holder.image_main);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(n);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesIds.size();
    }

    public class VHGallery extends RecyclerView.ViewHolder {
        public ImageView image_main;
        public ImageView delete;
        public VHGallery(@NonNull View itemView) {
            super(itemView);
            image_main=itemView.findViewById(R.id.image_main);
            delete=itemView.findViewById(R.id.delete_ic);
        }
    }
}
