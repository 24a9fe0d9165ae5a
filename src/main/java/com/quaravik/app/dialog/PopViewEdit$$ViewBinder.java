/*
 * The ButterKnife binder for PopViewEdit. bind looks up each of its seven @Bind views by id in the
 * given source and assigns it to the matching field, and unbind clears them again.
 * ButterKnife.bind in the PopViewEdit constructor is what runs it.
 */
package com.quaravik.app.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.quaravik.app.R;

public class PopViewEdit$$ViewBinder<T extends com.quaravik.app.dialog.PopViewEdit> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error naming the field when an id is absent, so every view
     * listed here must exist in pop_edit. castView converts each view to the type of its field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
        target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
        view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
        target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
        view = finder.findRequiredView(source, R.id.et_title, "field 'et_title'");
        target.et_title = finder.castView(view, R.id.et_title, "field 'et_title'");
        view = finder.findRequiredView(source, R.id.et_title_two, "field 'et_title_two'");
        target.et_title_two = finder.castView(view, R.id.et_title_two, "field 'et_title_two'");
        view = finder.findRequiredView(source, R.id.tv_title_two, "field 'tv_title_two'");
        target.tv_title_two = finder.castView(view, R.id.tv_title_two, "field 'tv_title_two'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'tv_sub_title'");
        target.tv_sub_title = finder.castView(view, R.id.tv_sub_title, "field 'tv_sub_title'");
    }

    /**
     * Nulls each field so the popup stops holding its views. The fields stay null until bind runs
     * again.
     */
    @Override public void unbind(T target) {
        target.btn_cancel = null;
        target.btn_ok = null;
        target.et_title = null;
        target.et_title_two = null;
        target.tv_title_two = null;
        target.tv_title = null;
        target.tv_sub_title = null;
    }
}
