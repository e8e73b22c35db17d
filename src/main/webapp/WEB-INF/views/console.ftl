<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>搜索控制台</title></head>
<body>
<#include "tabs.ftl">
<p>
    <a href="reloadAll.do">reloadAll</a> <a href="rebuildAll.do">rebuildAll</a> <a href="reset.do">reset</a>
    <a href="optimize.do">optimize</a> <a href="rebuildSpellcheck.do">rebuildSpellcheck</a>
    <a href="rebuildSuggest.do">rebuildSuggest</a> <a href="console.do?count=true">count</a>
</p>
<table border="1">
    <tr><th>业务 / 分类</th><th>id</th><th>索引数</th><th>总数</th><th></th></tr>
    <#list bizs as biz>
    <tr>
        <td><b>${biz.name!""}</b></td><td>${biz.id}</td><td>${bizMap[biz.id]!0}</td><td></td>
        <td><a href="reload.do?id=${biz.id?url("UTF-8")}">reload</a> <a href="rebuild.do?bid=${biz.id?url("UTF-8")}">rebuild</a></td>
    </tr>
        <#list biz.categories as cat>
    <tr>
        <td>&nbsp;&nbsp;${cat.name!""}</td><td>${cat.id}</td><td>${catMap[cat.id]!0}</td>
        <td><#if counts??>${counts[cat.id]!0}</#if></td>
        <td><a href="rebuild.do?cid=${cat.id?url("UTF-8")}">rebuild</a> <a href="count.do?id=${cat.id?url("UTF-8")}">count</a></td>
    </tr>
        </#list>
    </#list>
</table>
</body>
</html>
