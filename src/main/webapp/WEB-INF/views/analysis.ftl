<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分析</title></head>
<body>
<#include "tabs.ftl">
<p>提示数据已重建。</p>
</body>
</html>
