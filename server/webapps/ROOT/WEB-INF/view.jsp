<%--
  The plain view page of the console. Every forward of struts-config.xml, and each page path the code
  names (web.xml), shows here what the action left for it: each request attribute and the form of the
  action's mapping, by name. Text is shown as text (message keys through I18N), lists, maps, JSON,
  table models and the rows of a DataObject as plain tables. Where web.xml gives this page an init
  parameter "session.NAME" (a class name), the page puts a new bean of that class in the session
  under NAME, when none is there, for the next step to read, and shows the bean's properties. A form's
  CSRF salt that the action keeps in the session (NAMECsrfPreventionSalt) is shown as the form's hidden
  field would carry it.
--%><%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.lang.reflect.Array,
    com.adventnet.i18n.I18N,com.adventnet.persistence.DataObject,com.adventnet.persistence.Row,
    org.apache.struts.Globals,org.apache.struts.action.ActionMapping,org.apache.struts.action.ActionMessage,
    org.apache.struts.action.ActionMessages,org.apache.struts.action.DynaActionForm,
    org.json.JSONArray,org.json.JSONObject,javax.swing.table.TableModel" %><%!
    private static final int DEPTH = 6;

    private static String esc(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String msg(String key, Object... args) {
        try {
            return I18N.getMsg(key, args);
        } catch (Exception e) {
            return key;
        }
    }

    private static void row(JspWriter out, Object name, Object value, int depth) throws Exception {
        out.print("<tr><th>" + esc(name) + "</th><td>");
        show(out, value, depth + 1);
        out.println("</td></tr>");
    }

    private static void show(JspWriter out, Object value, int depth) throws Exception {
        if (value == null) {
            return;
        }
        if (depth > DEPTH) {
            out.print(esc(value));
        } else if (value instanceof String) {
            out.print(esc(msg((String) value)));
        } else if (value instanceof ActionMessages) {
            out.println("<ul>");
            for (Iterator it = ((ActionMessages) value).get(); it.hasNext();) {
                ActionMessage m = (ActionMessage) it.next();
                out.println("<li>" + esc(m.isResource() ? msg(m.getKey(), m.getValues()) : m.getKey()) + "</li>");
            }
            out.println("</ul>");
        } else if (value instanceof DataObject) {
            DataObject data = (DataObject) value;
            for (Object table : data.getTableNames()) {
                out.println("<table><caption>" + esc(table) + "</caption>");
                boolean head = true;
                for (Iterator it = data.getRows((String) table); it.hasNext();) {
                    Row r = (Row) it.next();
                    if (head) {
                        out.print("<tr>");
                        for (String column : r.getColumns()) {
                            out.print("<th>" + esc(column) + "</th>");
                        }
                        out.println("</tr>");
                        head = false;
                    }
                    out.print("<tr>");
                    for (Object cell : r.getValues()) {
                        out.print("<td>");
                        show(out, cell, depth + 1);
                        out.print("</td>");
                    }
                    out.println("</tr>");
                }
                out.println("</table>");
            }
        } else if (value instanceof Row) {
            Row r = (Row) value;
            out.println("<table><caption>" + esc(r.getTableName()) + "</caption>");
            for (String column : r.getColumns()) {
                row(out, column, r.get(column), depth);
            }
            out.println("</table>");
        } else if (value instanceof TableModel) {
            TableModel model = (TableModel) value;
            out.print("<table><tr>");
            for (int c = 0; c < model.getColumnCount(); c++) {
                out.print("<th>" + esc(model.getColumnName(c)) + "</th>");
            }
            out.println("</tr>");
            for (int r = 0; r < model.getRowCount(); r++) {
                out.print("<tr>");
                for (int c = 0; c < model.getColumnCount(); c++) {
                    out.print("<td>");
                    show(out, model.getValueAt(r, c), depth + 1);
                    out.print("</td>");
                }
                out.println("</tr>");
            }
            out.println("</table>");
        } else if (value instanceof DynaActionForm) {
            show(out, new TreeMap(((DynaActionForm) value).getMap()), depth);
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            out.println("<table>");
            for (String key : new TreeSet<String>(json.keySet())) {
                row(out, key, json.opt(key), depth);
            }
            out.println("</table>");
        } else if (value instanceof Map) {
            out.println("<table>");
            for (Object e : ((Map) value).entrySet()) {
                row(out, ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue(), depth);
            }
            out.println("</table>");
        } else if (value instanceof JSONArray || value instanceof Collection || value.getClass().isArray()) {
            List items = value instanceof JSONArray ? ((JSONArray) value).toList()
                    : value instanceof Collection ? new ArrayList((Collection) value) : new ArrayList();
            if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            out.println("<table>");
            for (int i = 0; i < items.size(); i++) {
                row(out, i, items.get(i), depth);
            }
            out.println("</table>");
        } else {
            out.print(esc(value));
        }
    }
%><%
    for (Enumeration names = config.getInitParameterNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        if (name.startsWith("session.") && session.getAttribute(name.substring(8)) == null) {
            session.setAttribute(name.substring(8), Class.forName(config.getInitParameter(name)).getDeclaredConstructor().newInstance());
        }
    }
    Map<String, Object> shown = new TreeMap<String, Object>();
    for (Enumeration names = config.getInitParameterNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        Object bean = name.startsWith("session.") ? session.getAttribute(name.substring(8)) : null;
        if (bean != null) {
            Map<String, Object> properties = new TreeMap<String, Object>();
            for (java.beans.PropertyDescriptor p : java.beans.Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
                if (p.getReadMethod() != null) {
                    properties.put(p.getName(), p.getReadMethod().invoke(bean));
                }
            }
            shown.put(name.substring(8), properties);
        }
    }
    for (Enumeration names = request.getAttributeNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        if (!name.startsWith("javax.") && !name.startsWith("org.apache.") || name.equals(Globals.ERROR_KEY) || name.equals(Globals.MESSAGE_KEY)) {
            shown.put(name, request.getAttribute(name));
        }
    }
    for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        if (name.endsWith("CsrfPreventionSalt") && !shown.containsKey(name)) {
            shown.put(name, session.getAttribute(name)); // the form's hidden field
        }
    }
    ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
    if (mapping != null && mapping.getAttribute() != null && !shown.containsKey(mapping.getAttribute())) {
        shown.put(mapping.getAttribute(), "session".equals(mapping.getScope()) ? session.getAttribute(mapping.getAttribute()) : request.getAttribute(mapping.getAttribute()));
    }
    Object uri = request.getAttribute("javax.servlet.forward.request_uri");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= esc(uri != null ? uri : request.getRequestURI()) %></title></head>
<body>
<h1><%= esc(uri != null ? uri : request.getRequestURI()) %></h1>
<table>
<% for (Map.Entry<String, Object> e : shown.entrySet()) { row(out, e.getKey(), e.getValue(), 0); } %>
</table>
</body>
</html>
