<p><#list ["console", "queue", "analysis"] as t><#if tab == t><b>${t}</b><#else><a href="${t}.do">${t}</a></#if> </#list> | <a href="index.do">搜索</a></p>
