/*
 * One pager page per sticker category. The category named in the fragment arguments has its asset
 * folder listed once when the view is built, and a four-column grid shows each file through Glide.
 * A tap hands that sticker's asset path and category to the host activity, which the click
 * listener casts to BlendEditorActivity.
 */
package com.raltetec.tatoos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltetec.movie.effect.photo.maker.R;
import com.raltetec.tatoos.BlendEditorActivity;

import java.io.IOException;

/**
 * The pager page of one category: lists the stickers in assets/tatoos/<category>/ and puts the
 * tapped one on the photo.
 */
public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String category = (String) getArguments().getSerializable("category");
        // Stays empty if listing fails, so the grid shows no cells.
        String[] stickers = new String[0];
        try {
            stickers = getActivity().getAssets().list("tatoos/" + category);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView stickersList = new RecyclerView(getActivity());
        stickersList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        stickersList.setAdapter(new StickerAdapter(category, stickers));
        return stickersList;
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        String category;
        String[] stickers;

        private StickerAdapter(String category, String[] stickers) {
            this.category = category;
            this.stickers = stickers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated cell.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String assetPath = "tatoos/" + category + "/" + stickers[position];
            ImageView sticker = holder.itemView.findViewById(R.id.img_display);
            Glide.with(CategoryFragment.this).load("file:///android_asset/" + assetPath).into(sticker);
            // Set on every bind because cells are recycled, so each cell's captured path matches
            // the sticker it now shows.
            sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BlendEditorActivity) getActivity()).addStickerFromAsset(assetPath, category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.length;
        }
    }
}
