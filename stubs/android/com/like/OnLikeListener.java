// Stand-in for the LikeButton library (not served by the registries here): its listener.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
