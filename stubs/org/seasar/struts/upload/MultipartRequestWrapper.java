/* Stand-in for SAStruts' multipart request wrapper: the text fields of a multipart body as request parameters. */
package org.seasar.struts.upload;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MultipartRequestWrapper extends HttpServletRequestWrapper {

    private final Map<String, String[]> parameters;

    /** Parameters = those of the query string, then the multipart text fields. */
    public MultipartRequestWrapper(HttpServletRequest request, Map<String, List<String>> fields) {
        super(request);
        Map<String, String[]> map = new LinkedHashMap<String, String[]>(request.getParameterMap());
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            String[] old = map.get(e.getKey());
            String[] values = e.getValue().toArray(new String[0]);
            if (old != null) {
                String[] both = new String[old.length + values.length];
                System.arraycopy(old, 0, both, 0, old.length);
                System.arraycopy(values, 0, both, old.length, values.length);
                values = both;
            }
            map.put(e.getKey(), values);
        }
        this.parameters = Collections.unmodifiableMap(map);
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = parameters.get(name);
        return values == null ? null : values.clone();
    }

    @Override
    public Map getParameterMap() {
        return parameters;
    }

    @Override
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }
}
