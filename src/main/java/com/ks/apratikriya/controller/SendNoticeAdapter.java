/*
 * Shows one padded TextView row per entry of the list it is given.
 */
package com.ks.apratikriya.controller;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the names of the files attached to a notification, one row each.
 */
public class SendNoticeAdapter extends RecyclerView.Adapter<SendNoticeAdapter.FileNameHolder> {

    private List<String> fileNames;

    public SendNoticeAdapter(List<String> fileNames) {
        // The adapter holds the caller's list itself, so rows follow later changes to it once the
        // RecyclerView is notified.
        this.fileNames = fileNames;
    }

    static class FileNameHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        FileNameHolder(TextView nameView) {
            super(nameView);
            this.nameView = nameView;
        }
    }

    @Override
    public FileNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView nameView = new TextView(parent.getContext());
        // Padding is in pixels: 20 at the sides and 10 above and below.
        nameView.setPadding(20, 10, 20, 10);
        return new FileNameHolder(nameView);
    }

    @Override
    public void onBindViewHolder(FileNameHolder holder, int position) {
        // position always falls below getItemCount, which is the current size of the same list.
        holder.nameView.setText(fileNames.get(position));
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }
}
