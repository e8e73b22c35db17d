/*
 * Presents a search Result to FreeMarker templates as a hash. A key is looked up first in the
 * result's fields, then in the shared model map, and last as a bean property of the result.
 */
package com.alnerex.egov.search.model;

import freemarker.ext.beans.BeanModel;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.WrappingTemplateModel;

import java.util.Map;

public class ResultModel extends WrappingTemplateModel implements TemplateHashModel {

    private Result result;
    private Map model;

    public ResultModel(Result result, Map model) {
        this.result = result;
        this.model = model;
    }

    public TemplateModel get(String key) throws TemplateModelException {
        Object obj = result.getFields().get(key);
        if (obj == null) {
            obj = model.get(key);
        }
        if (obj == null) {
            // Bean access is used only when both maps miss or hold null, so a field with a
            // property's name hides that property.
            return new BeanModel(result, (DefaultObjectWrapper) this.getDefaultObjectWrapper()).get(key);
        }
        return wrap(obj);
    }

    /**
     * Always false, so templates never see this hash as empty.
     */
    public boolean isEmpty() throws TemplateModelException {
        return false;
    }
}
